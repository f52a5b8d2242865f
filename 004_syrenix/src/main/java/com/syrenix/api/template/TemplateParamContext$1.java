/*
 * Holds a static Class cache and a loader that rethrows a missing class as NoClassDefFoundError,
 * keeping the original exception as the cause.
 */
package com.syrenix.api.template;

class TemplateParamContext$1
{

    static Class templateParamContextClass;

    static Class loadClass(String name) {

        try{
            return Class.forName(name);
        }
        catch (ClassNotFoundException t){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(t);
        }
    }

}
