package electric.util.time;

/**
 * This factory creates the XSD DateFormatter object.
 */
public enum XSDFormatterFactory {

	INSTANCE;
	
	/**
	 * This default is shared by every caller of INSTANCE, and a replacement applies everywhere
	 * after it is set. The field is not volatile, so a change made on one thread has no visibility
	 * guarantee for others.
	 */
	private XSDDateFormat targetClassInstance = new XSDDateFormat();

	/**
	 * Returns either the default XSD dateFormat or the formatter
	 * set through setDateFormatterClass.
	 * 
	 * @return a instance of XSDDateFormat
	 */
	public XSDDateFormat getDateFormatter() {
		return targetClassInstance;
	}

	/**
	 * Override the XSD dateFormatter with a customized version.
	 * A null value keeps the current formatter.
	 */
	public void setDateFormatterClass(XSDDateFormat newTargetClass) {
		// A null argument leaves the current formatter unchanged.
		targetClassInstance = (newTargetClass != null) ? newTargetClass : targetClassInstance;
	}
}
