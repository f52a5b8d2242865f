package com.syrenix.ui;

/**
 * Object pool not requiring object type to implement hashCode()/equals().
 */

public final class ObjectPool
{
    /**
     * Objects are held by reference only. No hashCode or equals is called.
     */
    private int initialCapacity, maxCapacity;
    private Object[] items=null;
    private int capacity=0;
    private int size=0;

    /**
     * Constructor.
     * Sets initial capacity to 128 and maximum capacity to 1024.
     */
    
    public ObjectPool()
    {
        this(/*initialCapacity=*/128, /*maxCapacity=*/1024);
    }

    /**
     * Full-params constructor.
     */
    
    public ObjectPool(int initialCapacity, int maxCapacity)
    {
        this.initialCapacity=initialCapacity;
        this.maxCapacity=maxCapacity;
    }

    /**
     * Returns pool to empty state.
     */

    public void clear()
    {
        items=null;
        capacity=size=0;
    }
    
    /**
     * Pops the last element from the pool.
     */
    
    public Object pop()
    {
        // Returns null when the pool is empty.
        return (size>0 ? items[--size] : null);
    }
    
    /**
     * Push element to the pool.
     */
    
    public void push(Object obj)
    {
        // increase capacity
        if( size >= capacity )
        {
            // Once capacity equals maxCapacity and the pool is full, pushed objects are dropped
            // silently.
            if( capacity >= maxCapacity )
                return; // max capacity reached => do not push, just ignore

            if( capacity == 0 )
                items=new Object[capacity=initialCapacity];
            else
            {
                // Capacity doubles, capped at maxCapacity. With the defaults it goes 128, 256,
                // 512, 1024.
                capacity<<=1;
                if( capacity>maxCapacity )
                    capacity=maxCapacity;
                Object[] items2=new Object[capacity];
                System.arraycopy(items, 0, items2, 0, size);
                items=items2;
            }
        }
        
        items[size++]=obj;
    }

} // class ObjectPool
