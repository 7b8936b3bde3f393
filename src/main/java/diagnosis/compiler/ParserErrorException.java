package diagnosis.compiler;

/**
 * Thrown where a text does not follow the rule syntax; position is the character offset where
 * parsing failed.
 */
public class ParserErrorException extends Exception
{
    public int position;

    public ParserErrorException(String message, int position)
    {
        super(message);
        this.position = position;
    }
}
