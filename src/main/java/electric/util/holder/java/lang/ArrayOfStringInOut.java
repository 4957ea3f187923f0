/*
 * Carries a String array in a public, replaceable value field, built empty or around a given
 * array.
 */
package electric.util.holder.java.lang;

import electric.util.holder.IInOut;

public class ArrayOfStringInOut implements IInOut {
    public String[] value;

    public ArrayOfStringInOut() {
    }
    
    public ArrayOfStringInOut( String[] value ) {
        this.value = value;
    }
}
