/*
 * Represents a named generation target tied to a source file and a list of key holders, and
 * decides whether a set of argument keys selects it. matchesAllArgs requires every parameter to
 * claim a distinct argument, while matchesAnyArgs requires every argument to claim a distinct
 * parameter. Both compare the signature stored at creation with the current document context's
 * cache key prefix, and when they differ only parameters flagged ready take part. Targets sort by
 * parameter count, can be flagged stale in bulk, and expose their name and file to queries through
 * registerProperties.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMHyperTarget;

import java.io.File;

/**
 * GOM hyper-target bound to a source file and matched against sets of argument keys
 */
public class GeneratorTarget implements GOMHyperTarget, Comparable {

     public int order = 0;

     public String name = null;
     public boolean unnamed;
     public SourceFile file;

     /**
      * Key holders to match: when emptyKey is set, key is an Object[] of alternatives and equality
      * with any one of them counts; otherwise key itself is compared with equals.
      */
     KeyHolder[] params = null;
     //Context-specific stuff
     String signature = null;
     boolean stale = false;

     GeneratorTarget(String name, boolean unnamed, SourceFile file, KeyHolder[] params, DocumentContext wrapper) {
          this.name = name;
          this.unnamed = unnamed;
          this.file = file;
          this.params = params;
          // The cache key prefix of the creating context; the match methods compare it with the
          // prefix of the context they are given.
          signature = wrapper.getCacheKeyPrefix();
     }

     protected GeneratorTarget(String name, SourceFile file) {
          this.name = name;
          // An empty name marks the target as unnamed; params and signature stay null with this
          // constructor.
          unnamed = name.length() == 0;
          this.file = file;
     }


     public int compareTo(Object o) {
          GeneratorTarget other = (GeneratorTarget) o;
          // Ascending by parameter count: a target with 2 params sorts before one with 3, since 2
          // - 3 = -1.
          return params.length - other.params.length;
     }

     /**
      * Greedy: each param in order takes the first unused arg equal to its key or one of its
      * alternatives, and a param that finds none fails the whole match. argused keeps one bit per
      * arg index, distinct for up to 32 args. Example: params [X, Y], args [Y, X, Z], _paramCount
      * 2: X takes arg 1 (argused 0b10), Y takes arg 0 (0b11), and the final check 0b11 & 0b11 ==
      * 0b11 gives true.
      */
     boolean matchesAllArgs(DocumentContext wrapper, Object[] args, final int _argCount, final int _paramCount) {
          int argused = 0;
          KeyHolder param;
          final int pcount = this.params.length;

          // A differing prefix sends the match through the second loop, where params whose ready
          // flag is clear are not required.
          boolean compatible = signature.equals(wrapper.getCacheKeyPrefix());

          if (compatible) {
               p_loop:
               for (int p = 0; p < pcount; p++) {
                    param = this.params[p];
                    a_loop:
                    for (int a = 0; a < _argCount; a++) {
                         Object arg = args[a];
                         int mask = 1 << a;
                         if ((argused & mask) == 0) {
                              if (param.emptyKey) {
                                   final Object[] keys = (Object[]) param.key;
                                   int k = keys.length;
                                   for (; --k >= 0;) {
                                        if (arg.equals(keys[k])) {
                                             argused |= mask;
                                             continue p_loop;
                                        }
                                   }
                                   // No alternative equals this arg; move on to the next unused
                                   // arg.
                                   continue a_loop;
                              }
                              else if (arg.equals(param.key)) {
                                   argused |= mask;
                                   continue p_loop;
                              }
                         }
                    }
                    // Reached only when no unused arg satisfied this param.
                    return false;
               }
          }

          else {
               p_loop:
               for (int p = 0; p < pcount; p++) {
                    param = this.params[p];
                    // A param that is not ready is skipped here rather than failing the match.
                    if (param.ready) {
                         a_loop:
                         for (int a = 0; a < _argCount; a++) {
                              Object arg = args[a];
                              int mask = 1 << a;
                              if ((argused & mask) == 0) {
                                   if (param.emptyKey) {
                                        final Object[] keys = (Object[]) param.key;
                                        int k = keys.length;
                                        for (; --k >= 0;) {
                                             if (arg.equals(keys[k])) {
                                                  argused |= mask;
                                                  continue p_loop;
                                             }
                                        }
                                        continue a_loop;
                                   }
                                   else if (arg.equals(param.key)) {
                                        argused |= mask;
                                        continue p_loop;
                                   }
                              }
                         }
                         return false;
                    }
               }
          }

          //Each param matched an arg; the first _paramCount args must all be used as well
          int acount = (1 << _paramCount) - 1;

          // acount has the low _paramCount bits set, e.g. _paramCount 3 gives 0b111 = 7; args at
          // or above _paramCount may stay unused.
          return (argused & acount) == acount;
     }

     /**
      * The reverse of matchesAllArgs: each arg, from last to first, claims the first unused param
      * (scanning params from the last) whose key or alternatives equal it, and an arg with no such
      * param fails. Here the bits index params, and params may stay unclaimed. Example: params [A,
      * B], args [A, A]: the last A claims param 0, then the first A finds B unequal and param 0
      * taken, so the result is false.
      */
     boolean matchesAnyArgs(DocumentContext wrapper, Object[] args, final int _argCount) {
          int argused = 0;
          KeyHolder param;
          final int pcount = this.params.length;

          boolean compatible = signature.equals(wrapper.getCacheKeyPrefix());

          if (compatible) {
               a_loop:
               for (int a = _argCount; --a >= 0;) {
                    Object arg = args[a];
                    p_loop:
                    for (int p = pcount; --p >= 0;) {
                         param = this.params[p];
                         int mask = 1 << p;
                         if ((argused & mask) == 0) {
                              if (param.emptyKey) {
                                   final Object[] keys = (Object[]) param.key;
                                   int k = keys.length;
                                   for (; --k >= 0;) {
                                        if (arg.equals(keys[k])) {
                                             argused |= mask;
                                             continue a_loop;
                                        }
                                   }
                              }
                              else if (arg.equals(param.key)) {
                                   argused |= mask;
                                   continue a_loop;
                              }
                         }
                    }
                    return false;
               }
          }

          else {
               a_loop:
               for (int a = _argCount; --a >= 0;) {
                    Object arg = args[a];
                    p_loop:
                    for (int p = pcount; --p >= 0;) {
                         param = this.params[p];
                         int mask = 1 << p;
                         // With a differing prefix only ready params can be claimed.
                         if (param.ready && ((argused & mask) == 0)) {
                              if (param.emptyKey) {
                                   final Object[] keys = (Object[]) param.key;
                                   int k = keys.length;
                                   for (; --k >= 0;) {
                                        if (arg.equals(keys[k])) {
                                             argused |= mask;
                                             continue a_loop;
                                        }
                                   }
                              }
                              else if (arg.equals(param.key)) {
                                   argused |= mask;
                                   continue a_loop;
                              }
                         }
                    }
                    return false;
               }
          }

          //All args matched at least SOME params
          return true;
     }

     /**
      * Sets stale on each target in the array; the backward loop has no effect on the result.
      */
     static void markStale(GeneratorTarget[] targets) {
          for (int i = targets.length; --i >= 0;) {
               targets[i].stale = true;
          }
     }

     /**
      * Declares the query functions "name" and "file" on GOMHyperTarget for the GOM context
      * classes; "file" returns the source file path with the platform separator turned into '/',
      * so paths read the same on every platform.
      */
     static void registerProperties(QueryFactory mgr) {
          FunctionDef[] fdefs = {
               new FunctionDef("name", QueryConstants.STRING_CLASS, new Operation() {
                    public Object apply(ExecutionContext ctx, Object target) throws SyreNixException {
                         GeneratorTarget ht = (GeneratorTarget) target;
                         return ht.name;
                    }
               }),
               new FunctionDef("file", QueryConstants.STRING_CLASS, new Operation() {
                    public Object apply(ExecutionContext ctx, Object target) throws SyreNixException {
                         GeneratorTarget ht = (GeneratorTarget) target;
                         return ht.file.file.getPath().replace(File.separatorChar, '/');
                    }
               })
          };
          mgr.declare(TemplateConstants.gomContextClasses, GOMHyperTarget.CLASS, fdefs);
     }

}
