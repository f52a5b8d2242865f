/*
 * Target that holds one ChainLink operand; getKind always reports kind 0.
 */
package com.syrenix.generator;

public final class ByteSource extends Target {

   public ChainLink operand;

   public ByteSource(ChainLink operand) {
      this.operand = operand;
   }

   public int getKind() {
      return 0;
   }
}
