package diagnosis.atms;

/**
 * One node a distinct atom; identifier is the atom's text.
 */
public class ATMSNode
{
    public String identifier;
    public Label label = new Label();

    public ATMSNode(String identifier)
    {
        this.identifier = identifier;
    }
}
