/*
 * Invoker that builds a DSM from arguments and generation parameters, and that can be bound to a
 * DSMSource. Its default methods let it stand in wherever a DSMType is expected: loadFrom calls
 * bind, create wraps a ProgressIndicator before calling createDSM, and the class and code mappings
 * translate between DSMConstants type codes and QueryConstants classes.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GenerationParams;
import com.syrenix.api.generator.ProgressIndicator;

/**
 * A DSM type seen under the invoker's names: the DSMType members are mapped onto them below.
 */
public interface DSMInvoker extends DSMType
{
    void bind(DSMSource source) throws DSMException;	
	String getSignature();
	DSMElementType[] getElementTypes();
	boolean isStatic();
	Class[] getParameterTypes();
	
	DSM createDSM(Object[] args, GenerationParams params) throws DSMException;

	// DSMType members, mapped onto the invoker's names

	default void loadFrom(DSMSource src) throws DSMException
	{
		bind(src);
	}

	default String getRootTypeName()
	{
		return getSignature();
	}

	default boolean isComplex()
	{
		return isStatic();
	}

	/**
	 * The given class followed by the invoker's parameter types.
	 */
	default Class[] getCompatibleClasses(Class objectClass)
	{
		// For example objectClass X with parameter types String and Integer gives X, String,
		// Integer; null or empty parameter types give just X.
		Class[] params = getParameterTypes();
		int n = params != null ? params.length : 0;
		Class[] res = new Class[n + 1];
		res[0] = objectClass;
		if (n > 0) System.arraycopy(params, 0, res, 1, n);
		return res;
	}

	/**
	 * Progress is passed on to the invoker as GenerationParams (start/setTotal,
	 * finish/reset, setProgress/reportProgress, isActive/isCancellable).
	 */
	default DSM create(Object[] args, final ProgressIndicator progress) throws DSMException
	{
		// A null progress passes null parameters to createDSM; otherwise each call on the
		// anonymous wrapper is forwarded to progress at the time it is made.
		GenerationParams params = progress == null ? null : new GenerationParams()
		{
			public void start(int total) { progress.setTotal(total); }
			public void finish() { progress.reset(); }
			public void setMessage(String messageText) { progress.setMessage(messageText); }
			public String getMessage() { return progress.getMessage(); }
			public void setProgress(int progressAmount) { progress.reportProgress(progressAmount); }
			public boolean isIndeterminate() { return progress.isIndeterminate(); }
			public boolean isActive() { return progress.isCancellable(); }
		};
		return createDSM(args, params);
	}

	/**
	 * An invoker has no image provider, as in AbstractDSMType.
	 */
	default DSMImageProvider getImageProvider()
	{
		return null;
	}

	default boolean hasProviderClass(String className)
	{
		DSMImageProvider ip = getImageProvider();
		// Compares the exact class name, so a subclass of the named class does not match; with the
		// default getImageProvider this is always false.
		return ip != null && ip.getClass().getName().equals(className);
	}

	/**
	 * The code/class mapping of AbstractDSMType.
	 */
	default Class getClassForCode(int code)
	{
		// Date, time and date-time all map to DATE_CLASS, and codes with no case, such as TYPE_ID,
		// fall to OBJECT_CLASS.
		switch (code) {
			case DSMConstants.TYPE_VOID:
			case DSMConstants.TYPE_UNKNOWN:
				return null;
			case DSMConstants.TYPE_STRING:
				return QueryConstants.STRING_CLASS;
			case DSMConstants.TYPE_NUMBER:
				return QueryConstants.NUMBER_CLASS;
			case DSMConstants.TYPE_INTEGER:
				return QueryConstants.INTEGER_CLASS;
			case DSMConstants.TYPE_BOOLEAN:
				return QueryConstants.BOOLEAN_CLASS;
			case DSMConstants.TYPE_DATE:
			case DSMConstants.TYPE_TIME:
			case DSMConstants.TYPE_DATETIME:
				return QueryConstants.DATE_CLASS;
			case DSMConstants.TYPE_BINARY:
				return QueryConstants.BINARY_CLASS;
			default:
				return QueryConstants.OBJECT_CLASS;
		}
	}

	default int getCodeForClass(Class objectClass)
	{
		// Exact matches for the string, boolean and integer classes come before the assignability
		// tests, so INTEGER_CLASS gets its own code before the NUMBER_CLASS test can match it; a
		// null objectClass makes isAssignableFrom throw NullPointerException.
		if (objectClass == QueryConstants.STRING_CLASS)
			return DSMConstants.TYPE_STRING;
		else if (objectClass == QueryConstants.BOOLEAN_CLASS)
			return DSMConstants.TYPE_BOOLEAN;
		else if (objectClass == QueryConstants.INTEGER_CLASS)
			return DSMConstants.TYPE_INTEGER;
		else if (QueryConstants.NUMBER_CLASS.isAssignableFrom(objectClass))
			return DSMConstants.TYPE_NUMBER;
		else if (QueryConstants.DATE_CLASS.isAssignableFrom(objectClass))
			return DSMConstants.TYPE_DATE;
		else if (QueryConstants.BINARY_CLASS.isAssignableFrom(objectClass))
			return DSMConstants.TYPE_BINARY;
		return DSMConstants.TYPE_OBJECT;
	}

	default int getDefaultLength()
	{
		return DSMConstants.TYPE_INTEGER;
	}

	default int getOptions()
	{
		return 0;
	}
}
