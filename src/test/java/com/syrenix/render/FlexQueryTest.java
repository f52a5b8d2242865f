package com.syrenix.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;

/** FlexQuery expressions parsed, type-checked and evaluated with the built-in library. */
public class FlexQueryTest {

    private static ExecutionContext gomContext() {
        QueryFactory factory = QueryFactory.create();
        FunctionRegistry.registerAll(factory);
        return factory.lookup(TemplateConstants.gomContextClasses, GOMContext.CLASS);
    }

    private static Object eval(ExecutionContext ctx, String expr) throws Exception {
        FlexQuery q = ctx.resolve(expr);
        return ctx.evaluateQuery(q);
    }

    /** resolve must throw (the parse-time check), with the code's message. */
    private static void assertRefused(ExecutionContext ctx, String expr, String message) {
        try {
            ctx.resolve(expr);
            fail("parsed: " + expr);
        } catch (FlexQueryException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void builtInFunctionEvaluates() throws Exception {
        assertEquals("aB", eval(gomContext(), "\"a\" + toUpperCase(\"b\")"));
    }

    @Test
    public void badCallsAndOperandTypesAreRefusedAtParseTime() {
        ExecutionContext ctx = gomContext();
        assertRefused(ctx, "noSuch(\"x\")", "Unknown function 'noSuch'");
        assertRefused(ctx, "toUpperCase(1)", "Cannot match parameters of function 'toUpperCase'");
        assertRefused(ctx, "\"a\" - 1",
                "Incompatible type of operand '\"a\"' in operator '-'\nRequired type:  Number\nFound type:  String");
    }

    @Test
    public void arithmeticPrecedenceAndNumberRules() throws Exception {
        ExecutionContext ctx = gomContext();
        assertEquals(7, eval(ctx, "1 + 2 * 3"));
        assertEquals(3, eval(ctx, "10 - 4 - 3"));
        assertEquals("x23", eval(ctx, "\"x\" + 2 + 3"));   // '+' chosen by the left operand
        assertEquals(3.5, eval(ctx, "7 / 2"));             // division always gives a Double
        assertEquals(1, eval(ctx, "7.9 % 2.5"));           // remainder of the truncated ints
    }

    @Test
    public void divisionByZeroFailsWhenEvaluated() throws Exception {
        ExecutionContext ctx = gomContext();
        FlexQuery q = ctx.resolve("5 % 0.5");
        try {
            ctx.evaluateQuery(q);
            fail("5 % 0.5 evaluated");
        } catch (FlexQueryException e) {
            assertEquals("Divizion by zero", e.getMessage());
        }
    }

    /** The results of comparisons, logic and concatenation are typed, so they serve as operands. */
    @Test
    public void operatorResultsServeAsOperands() throws Exception {
        ExecutionContext ctx = gomContext();
        assertEquals(Boolean.TRUE, eval(ctx, "true || true && false"));   // && binds tighter
        assertEquals(Boolean.TRUE, eval(ctx, "1 < 2 && \"a\" == \"a\""));
        assertEquals(Boolean.TRUE, eval(ctx, "!(1 > 2)"));
        assertEquals("b", eval(ctx, "1 > 2 ? \"a\" : \"b\""));
        assertEquals("AB", eval(ctx, "toUpperCase(\"a\" + toLowerCase(\"B\"))"));
        assertEquals("ba1", eval(ctx, "toLowerCase(\"B\") + \"a\" + 1"));
    }

    /**
     * The template-parameter functions, declared for TemplateParamContext, are callable in a
     * template's expressions (GOM context). The argument is not constant, so parsing does not yet
     * look the parameter up.
     */
    @Test
    public void parameterFunctionsAreKnownInTemplateExpressions() throws Exception {
        gomContext().resolve("getStringParam(toLowerCase(\"X\"))");
    }
    /**
     * The attribute and element map functions are registered in template expressions, each with
     * the result type that the expressions using it are checked against.
     */
    @Test
    public void attributeAndElementMapFunctionsHaveTheirResultTypes() throws Exception {
        ExecutionContext ctx = gomContext();
        assertEquals(java.util.Date.class, ctx.resolve("getAttrDateValue(\"a\")").getResultType());
        assertEquals(Number.class, ctx.resolve("getAttrNumberValue(\"a\")").getResultType());
        assertEquals(Boolean.class, ctx.resolve("hasAttr(\"a\")").getResultType());
        assertEquals(java.util.Enumeration.class, ctx.resolve("getElementsByLinkAttr(\"a\")").getResultType());
        assertEquals(Integer.class, ctx.resolve("countElementsByKey(\"m\", \"k\")").getResultType());
        assertEquals(Boolean.class, ctx.resolve("checkElementsByKey(\"m\", \"k\")").getResultType());
        assertEquals(java.util.Enumeration.class, ctx.resolve("findElementsByKey(\"m\", \"k\")").getResultType());
    }

    /** Start indexes outside the list and a null search string are taken, not thrown on. */
    @Test
    public void listSearchesTakeOutOfRangeStartsAndNullStrings() throws Exception {
        ExecutionContext ctx = gomContext();
        assertEquals(2, eval(ctx, "lastIndexOf(Vector(\"a\", \"b\", \"a\"), \"a\", 5)"));
        assertEquals(0, eval(ctx, "indexOf(toArray(\"b\"), \"b\", -1)"));
        // an index past the end of a String[] gives a null String
        assertEquals(Boolean.FALSE,
                eval(ctx, "containsIgnoreCase(toArray(\"a\"), ((String[]) toArray(\"x\"))[1])"));
    }

    /** echo prints its argument and gives it back, a list as the list, not its last element. */
    @Test
    public void echoGivesBackItsArgument() throws Exception {
        ExecutionContext ctx = gomContext();
        assertEquals(new java.util.Vector<>(java.util.Arrays.asList("a", "b")),
                eval(ctx, "echo(Vector(\"a\", \"b\"))"));
    }

    /** An element map's id may be any object: a constant number as the id binds. */
    @Test
    public void elementMapFunctionsTakeANonStringMapId() throws Exception {
        ExecutionContext ctx = gomContext();
        ctx.resolve("findElementByKey(1, \"k\")");
        ctx.resolve("checkElementByKey(1, \"k\", null)");
        ctx.resolve("findElementsByKey(1, \"k\")");
        ctx.resolve("checkElementsByKey(1, \"k\")");
        ctx.resolve("countElementsByKey(1, \"k\")");
    }

    /**
     * firstSentence of HTML keeps the sentence whole when a line break comes before any text or
     * a heading comes before it.
     */
    @Test
    public void firstSentenceOfHtmlKeepsTheWholeSentence() throws Exception {
        ExecutionContext ctx = gomContext();
        assertEquals("<br><br>One two. ", eval(ctx, "firstSentence(\"<br><br>One two. Three.\")"));
        assertEquals("Title Text here. ", eval(ctx, "firstSentence(\"<h1>Title</h1>Text here. More.\")"));
    }

    /** A category made only as the parent of a dotted category is found by getChild. */
    @Test
    public void implicitParentCategoryIsFoundByGetChild() throws Exception {
        java.io.File props = java.io.File.createTempFile("categories", ".properties");
        props.deleteOnExit();
        java.nio.file.Files.write(props.toPath(), java.util.Arrays.asList(
                "function.toUpperCase(String).category=text.case", "category.text.case.title=Case"));
        com.syrenix.expr.FunctionRegistry factory = (com.syrenix.expr.FunctionRegistry) QueryFactory.create();
        FunctionRegistry.registerAll(factory);
        factory.load(props.toURI().toURL(), null);
        com.syrenix.expr.CategoryNode root = factory.buildCategories(TemplateConstants.gomContextClasses, 0, 0);
        assertEquals("text", root.getChild("text").getPath());
        assertEquals("Case", root.getChild("text.case").getTitle());
    }
}
