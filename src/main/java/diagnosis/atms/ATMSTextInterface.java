package diagnosis.atms;

import java.util.LinkedList;

/**
 * Builds an ATMS from rule chains and computes every label.
 */
public class ATMSTextInterface
{
    public ATMS atms;

    /**
     * @param chains one LinkedList&lt;String&gt; a rule: the head, then the body atoms
     */
    public static ATMSTextInterface create(LinkedList chains)
    {
        ATMSTextInterface result = new ATMSTextInterface();
        result.atms = new ATMS(chains);
        result.atms.computeLabels();
        return result;
    }
}
