/*
 * Checked exception whose text is kept only in its public message field.
 */
package expert;

public class EXPERTJSONException extends Exception {
    public String message;
    
    public EXPERTJSONException(String message){
        this.message = message;
    }
    
}
