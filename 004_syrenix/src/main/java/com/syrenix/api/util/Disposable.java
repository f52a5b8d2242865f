package com.syrenix.api.util;

/** Object whose clients should dispose it.
 * When a client obtains an object of a class that extends Disposable
 * then that client should invoke 'dispose()' on that object when it
 * has no further need for it.
 */
public abstract class
       Disposable
{
    public Disposable(){}

    /** Allows a Disposable instance to free its resources.
     */
    public abstract void dispose();

    //API helpers

    /** Helper for disposing.
     * If 'o' is a Disposable instance it is disposed, otherwise arrays are
     * processed with disposeAll.
     * @param o The object to dispose
     */
    public static void dispose(Object o){

        // Null and any other object are ignored.
        if (o instanceof Disposable)
            ((Disposable )o).dispose();
        else
        if (o instanceof Object[]){
            disposeAll((Object[] )o);
        }
    }

    /** Disposes all (arrays of) Disposables.
     * @param array The array of Disposables
     */
    public static void disposeAll(Object array[])
    {
        if (array == null)
            return;

        // Disposes from the last element to the first and descends into nested arrays. Null and
        // non-Disposable elements are skipped.
        for (int i = array.length; --i >= 0; ){

            Object o = array[i];

            if (o instanceof Disposable){

                ((Disposable )o).dispose();
            }
            else if (o instanceof Object[]){

                disposeAll((Object[] )o);
            }
        }
    }

}
