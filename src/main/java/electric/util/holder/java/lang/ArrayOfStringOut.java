/*
 * Carries a String array in a public value field; the no-argument constructor leaves that field
 * null.
 */
package electric.util.holder.java.lang;

import electric.util.holder.IOut;

public class ArrayOfStringOut implements IOut {
    public String[] value;

    public ArrayOfStringOut() {
    }
    
    public ArrayOfStringOut( String[] value ) {
        this.value = value;
    }
}
