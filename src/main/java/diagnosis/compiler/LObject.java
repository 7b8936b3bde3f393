package diagnosis.compiler;

import java.util.LinkedList;

/**
 * One atom: a name, optionally followed by a parenthesised argument list of atoms.
 */
public class LObject
{
    public String name;
    public LinkedList<LObject> arguments = new LinkedList<>();

    public LObject(String name)
    {
        this.name = name;
    }

    /**
     * The atom's text without whitespace, e.g. "FaultMode(pump,Pump_1)".
     */
    @Override
    public String toString()
    {
        if (arguments.isEmpty())
            return name;
        StringBuilder sb = new StringBuilder(name).append("(");
        for (int i = 0; i < arguments.size(); i++)
        {
            if (i > 0)
                sb.append(",");
            sb.append(arguments.get(i));
        }
        return sb.append(")").toString();
    }
}
