/*
 * Tests and outputs a value taken from a ContentProvider. evaluate reports whether the provider
 * yields a value: any lines in multi-line mode, non-null text otherwise. evaluateRepeat does the
 * same for elements with nodes, or falls back to a trial evaluate. resolveFlags writes the value
 * to the current ElementRenderer, with separators between lines and optional pushed styles, then
 * flushes a buffering output target. emptyOk, read once in initialize, lets evaluate succeed
 * without reading the value and makes resolveFlags report 1 when nothing was written.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;

final class ValueTest extends ScopeBase {
    private ContentProvider valueSource;
    private boolean emptyOk;

    ValueTest(KitGenerator generator, ContentProvider valueSource) {
        super(generator, valueSource);
        this.valueSource = valueSource;
    }

    protected void initialize() throws GeneratorException {
        super.initialize();
        emptyOk = valueSource.isEmpty();
    }

    //---- ScopeBase Operations ----

    public LayoutBox createElementFor(GeneratorContextImpl context, LayoutBox currentFrame) {
        // The current frame must be an ElementNode, or the cast throws.
        LayoutBox renderer = context.obtainAttributeFrame((ElementNode)currentFrame);
        renderer.setSource(borderedElement);
        return renderer;
    }

    //---- ElementEvaluator Operations ----

    public boolean evaluate(GeneratorContextImpl context, GOMElementImpl element) throws GeneratorException {
        // Returns before enterNode, so no scope is pushed and the checker is not consulted.
        if (emptyOk)
            return true;
        boolean pushed = false;
        // When a scope was pushed, a deciding checker result must close it before returning.
        // Without a push, the checker still decides, but there is nothing to close.
        if (context.enterNode(element)) {
            if (checkerExpr != null) {
                int res = getCheckerValue(context);
                if (res != 0) {
                    context.endScope();
                    return res > 0;
                }
            }
            pushed = true;
        } else if (checkerExpr != null) {
            int res = getCheckerValue(context);
            if (res != 0) {
                return res > 0;
            }
        }
        boolean found;
        // A single-line value counts as found even when it is an empty string; only null counts as
        // missing.
        if (valueSource.isMultiLine(context)) {
            String[] lines = valueSource.getTextLines(context);
            found = lines.length > 0;
        } else {
            found = valueSource.getText(context) != null;
        }
        if (pushed)
            context.endScope();
        return found;
    }

    public boolean evaluateRepeat(GeneratorContextImpl context, GOMElementImpl element, boolean tryFallback) throws GeneratorException {
        boolean found = false;
        if (hasNodes()) {
            boolean pushed = context.enterNode(element);
            // With emptyOk, the value is not read at all.
            found = emptyOk;
            if (!found) {
                if (valueSource.isMultiLine(context)) {
                    String[] lines = valueSource.getTextLines(context);
                    found = lines.length > 0;
                } else {
                    found = valueSource.getText(context) != null;
                }
            }
            if (found)
                fillMissingKeys(context, false);
            if (pushed)
                context.endScope();
        } else if (tryFallback) {
            // Trial mode 0 surrounds the plain evaluate, then mode 1 is restored.
            context.mode = 0;
            found = evaluate(context, element);
            context.mode = 1;
        }
        return found;
    }

    public int resolveFlags(GeneratorContextImpl context) throws GeneratorException {
        int flags = 0;
        if (valueSource.isMultiLine(context)) {
            String[] lines = valueSource.getTextLines(context);
            if (lines.length>0) {
                // The current frame must be an ElementRenderer.
                ElementRenderer renderer = (ElementRenderer)context.currentFrame;
                // A started renderer gets the text straight through context.writeText. The method
                // returns 1 at once, ignoring separator flags and skipping the flush below.
                if (renderer.started) {
                    for (int i = 0; i < lines.length; i++) {
                        if (i > 0) {
                            renderer.renderSeparator(valueSource.getSeparator());
                        }
                        context.writeText(lines[i]);
                    }
                    return 1;
                } else if (items != null && valueSource.hasContent() && renderer.closed) {
                    LinkTarget[] styles = evaluateItems(context);
                    if (styles != null) {
                        renderer.pushStyles(styles);
                        for (int i = 0; i < lines.length; i++) {
                            if (i > 0) {
                                flags |= renderer.renderSeparator(valueSource.getSeparator());
                            }
                            flags |= renderer.renderText(lines[i]);
                        }
                        renderer.popStyles(styles);
                        if (emptyOk)
                            flags |= 1;
                        return flags;
                    } else {
                        // With no styles, the text is rendered plainly and the method continues to
                        // the flush.
                        for (int i = 0; i < lines.length; i++) {
                            if (i > 0) {
                                flags |= renderer.renderSeparator(valueSource.getSeparator());
                            }
                            flags |= renderer.renderText(lines[i]);
                        }
                    }
                } else {
                    for (int i = 0; i < lines.length; i++) {
                        if (i > 0) {
                            flags |= renderer.renderSeparator(valueSource.getSeparator());
                        }
                        flags |= renderer.renderText(lines[i]);
                    }
                }
            }
        } else {
            String text = valueSource.getText(context);
            if (text != null) {
                ElementRenderer renderer = (ElementRenderer)context.currentFrame;
                if (renderer.started) {
                    context.writeText(text);
                    return 1;
                } else if (items != null && valueSource.hasContent() && renderer.closed) {
                    LinkTarget[] styles = evaluateItems(context);
                    if (styles != null) {
                        renderer.pushStyles(styles);
                        flags |= renderer.renderText(text);
                        renderer.popStyles(styles);
                        if (emptyOk)
                            flags |= 1;
                        return flags;
                    } else {
                        flags |= renderer.renderText(text);
                    }
                } else {
                    flags |= renderer.renderText(text);
                }
            }
        }
        // Any set bit means output was written, so a buffering target's element buffer is flushed.
        if (flags != 0) {
            ElementWriter outTarget = context.getOutputTarget();
            if (outTarget.buffering) {
                outTarget.elementBuffer.flush();
            }
        } else if (emptyOk) {
            // With emptyOk, an empty result still reports 1.
            flags = 1;
        }
        return flags;
    }

}
