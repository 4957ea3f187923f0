/*
 * Supplies the link to the next IReference in a chain by storing it in a protected field, so
 * subclasses need only override the calls they intercept and can forward the rest through
 * nextReference.
 */
package electric.proxy.chain;

import electric.proxy.IReference;

/**
 * Chain's override need only extend ChainedReference and override whatever methods are necessary.
 * To support the functioning of any concrete ChainedReference, the following methods must be implemented:
 *<p>
 *   {@link IChainedReference#setNextReference IChainedReference.setNextReference}<br>
 *   {@link IChainedReference#getNextReference IChainedReference.getNextReference}
 *</p>
 */
public abstract class ChainedReference implements IChainedReference {

    /**
     * next IReference in the ChainedReference
     */
    protected IReference nextReference;


    public void setNextReference( IReference reference ) {
        // The field may be null until a next reference is set.
        nextReference = reference;
    }


    public IReference getNextReference() {
        return nextReference;
    }
}
