package diagnosis.atms_gui;

import diagnosis.compiler.LObject;
import diagnosis.compiler.LRule;
import diagnosis.compiler.LSentence;

import java.util.LinkedList;

/**
 * Turns a parsed sentence into the rule chains that the ATMS is built from.
 */
public class Converter4ATMS
{
    /**
     * One LinkedList&lt;String&gt; a rule: the head, then the body atoms.
     */
    public static LinkedList convert(LSentence sentence)
    {
        LinkedList<LinkedList<String>> chains = new LinkedList<>();
        for (LRule rule : sentence.rules)
        {
            LinkedList<String> chain = new LinkedList<>();
            chain.add(rule.head.toString());
            for (LObject atom : rule.tail)
            {
                chain.add(atom.toString());
            }
            chains.add(chain);
        }
        return chains;
    }
}
