/*
 * Loads a class by name. A missing class is rethrown as NoClassDefFoundError, with the original
 * exception attached as its cause.
 */
package com.syrenix.api.template;

// Caches the Class object behind TemplateParamProvider.CLASS
class TemplateParamProviderLookup { static Class templateParamProviderClass;
static Class findClass(String className) {
try {
return Class.forName(className);
}
catch(ClassNotFoundException ex) {
throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
}
}
}
