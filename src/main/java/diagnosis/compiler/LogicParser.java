/*
 * Recursive-descent parser whose text and cursor pos live in fields shared by all helpers, so one
 * instance parses one text at a time. parseThrow resets the cursor and reads rules until only
 * whitespace is left. Each rule is optional comma-separated body atoms, "->", a head atom and ".".
 * Every helper skips whitespace before its token, so the positions in errors point at the
 * offending character itself. parse and parseFile wrap parseThrow and turn failures into false
 * plus a stored message.
 */
package diagnosis.compiler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parses Horn rules such as "a,b->c." into an LSentence. An atom is a name of letters, digits and
 * '_', optionally followed by a parenthesised argument list, e.g. "FaultMode(pump,Pump_1)". An
 * empty body makes a fact ("->explain."). Whitespace may stand between any two tokens.
 */
public class LogicParser
{
    private static final Logger LOGGER = Logger.getLogger(LogicParser.class.getName());
    /**
     * Set only after a whole text parses, so a failed parse keeps the previous sentence.
     */
    private LSentence result;
    private String errorMessage;
    private String text;
    private int pos;

    public boolean parse(String text)
    {
        try
        {
            return parseThrow(text);
        } catch (ParserErrorException e)
        {
            // Kept until the next failure; a later successful parse does not clear it.
            errorMessage = e.getMessage();
            LOGGER.log(Level.FINE, "{0}: {1}", new Object[]{LOGGER.getName(), errorMessage});
            return false;
        }
    }

    /**
     * Parses the whole content of the file at path; an unreadable file gives false with its reason.
     */
    public boolean parseFile(String path)
    {
        try
        {
            return parse(new String(Files.readAllBytes(Paths.get(path))));
        } catch (IOException e)
        {
            errorMessage = "Could not read file " + path + ": " + e;
            return false;
        }
    }

    public boolean parseThrow(String text) throws ParserErrorException
    {
        this.text = text;
        pos = 0;
        LSentence sentence = new LSentence();
        // Skipping here lets an empty or whitespace-only text give an empty sentence and true.
        skipWhitespace();
        while (pos < text.length())
        {
            sentence.rules.add(parseRule());
            skipWhitespace();
        }
        result = sentence;
        return true;
    }

    private LRule parseRule() throws ParserErrorException
    {
        LRule rule = new LRule();
        // A rule that opens with "->" has no body and becomes a fact, e.g. "->explain.".
        if (!text.startsWith("->", pos))
        {
            rule.tail.add(parseAtom());
            while (accept(','))
            {
                rule.tail.add(parseAtom());
            }
        }
        expect("->");
        rule.head = parseAtom();
        expect(".");
        return rule;
    }

    private LObject parseAtom() throws ParserErrorException
    {
        skipWhitespace();
        int start = pos;
        // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
        {
            pos++;
        }
        // An empty name fails here, e.g. "a(x,->b." stops at '-'.
        if (start == pos)
            throw error("an atom");
        LObject atom = new LObject(text.substring(start, pos));
        if (accept('('))
        {
            // The do-while needs at least one argument, so "a()" is rejected at ')'.
            do
            {
                atom.arguments.add(parseAtom());
            } while (accept(','));
            expect(")");
        }
        return atom;
    }

    private boolean accept(char c)
    {
        skipWhitespace();
        if (pos < text.length() && text.charAt(pos) == c)
        {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String token) throws ParserErrorException
    {
        skipWhitespace();
        // startsWith lets the two-character token "->" be checked in one step.
        if (!text.startsWith(token, pos))
            throw error("'" + token + "'");
        pos += token.length();
    }

    private ParserErrorException error(String expected)
    {
        // For "d e->f." the cursor sits on 'e' after the skipped space, giving "Expected '->' but
        // found 'e'".
        String found = pos < text.length() ? "'" + text.charAt(pos) + "'" : "end of text";
        return new ParserErrorException("Expected " + expected + " but found " + found + " at position " + pos, pos);
    }

    private void skipWhitespace()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        {
            pos++;
        }
    }

    /**
     * The LSentence of the last successful parse.
     */
    public Object result()
    {
        // Null until the first successful parse.
        return result;
    }

    public String errorMessage()
    {
        return errorMessage;
    }
}
