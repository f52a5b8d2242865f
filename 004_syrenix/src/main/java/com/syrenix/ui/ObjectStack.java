package com.syrenix.ui;

// Simple unsynchronized LIFO stack.
public final class ObjectStack
{
  // Members.
  private int initialCapacity;
  private int maxCapacity;
  private Object[] items = null;
  private int capacity = 0;
  private int size = 0;

  // Creates a stack with 128 initial capacity and maximum capacity of 1024.
  public ObjectStack() {
    this(128, 1024);
  }

  // Creates a stack with the specified initial capacity and maximum capacity.
  public ObjectStack(int initialCapacity, int maxCapacity) {
    this.initialCapacity = initialCapacity;
    this.maxCapacity = maxCapacity;
  }

  // Clears all items.
  public void clear() {
    // The array is released, so the next push allocates initialCapacity anew.
    items = null;
    capacity = 0;
    size = 0;
  }

  // Pops the top item; returns null if the stack is empty.
  public Object pop() {
    return size > 0 ? items[--size] : null;
  }

  // Pushes the specified item.
  public void push(Object item) {
    // Growth is initialCapacity first, then doubling capped at maxCapacity. With the defaults that
    // is 128, 256, 512, 1024. Once full, pushes are silently dropped.
    if (size >= capacity)
      if (capacity >= maxCapacity)
        return; //full, operation has no effect
      else if (capacity == 0) //first allocation
        items = new Object[capacity = initialCapacity];
      else { //double the capacity up to the maximum
        capacity <<= 1;
        if (capacity > maxCapacity)
          capacity = maxCapacity;
        Object[] newItems = new Object[capacity];
        System.arraycopy(items, 0, newItems, 0, size);
        items = newItems;
      }

    items[size++] = item;
  }
}
