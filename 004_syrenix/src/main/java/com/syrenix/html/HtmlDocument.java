/*
 * Generates an HTML document around the rendered content. onStart renders the template,
 * onBodyStart writes the head and the opening BODY, and onBodyEnd closes the page;
 * onElementGenerated writes a frameset page instead. Head, body and footer markup come from the
 * pattern file parts when they exist, and from built-in HTML 4.01 markup otherwise.
 * setOutputTarget must run before these hooks, because it sets the renderer and style sheet they
 * use. Only the root generator loads and writes a separate CSS file and clears both pattern files.
 */
package com.syrenix.html;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FrameSet;
import com.syrenix.element.Style;
import com.syrenix.render.AbstractGenerator;
import com.syrenix.render.ElementImageGenerator;
import com.syrenix.render.GenerationSession;
import com.syrenix.render.TemplateElement;
import com.syrenix.ui.StringUtils;

import java.util.Collection;

/**
 * Implements HTML document template file generation.
 */
public final class HtmlDocument extends AbstractGenerator
{
    /**
     * The same object that is passed to the superclass, kept with its HtmlGenerator type so its
     * options can be read.
     */
    private HtmlGenerator           settings;
	private HtmlRenderer  frameDoc;
	private StyleSheet      headWriter;

    HtmlDocument(GenerationSession parent, HtmlGenerator settings, int expressionIndex)
    {
        super(parent, settings, expressionIndex);
		this.settings = settings;
    }

    protected void setOutputTarget(ElementImageGenerator frameDoc)
    {
    	super.setOutputTarget(frameDoc);
    	this.frameDoc = (HtmlRenderer)frameDoc;
    	// headWriter refers to the renderer's state object itself, so both work on the same style
    	// sheet data.
    	headWriter = this.frameDoc.state;
    }

    protected void onBodyStart() throws GeneratorException
    {
    	PatternFile documentPattern = settings.documentPattern;
    	String headOpen = documentPattern.getPart(PatternFile.PART_HEAD);
    	String bodyOpen = documentPattern.getPart(PatternFile.PART_BODY);
    	
    	// A non-null head part replaces the DOCTYPE, HTML and HEAD opening lines. The font,
    	// charset, title, head HTML, script and style lines are still written after it.
    	if(headOpen != null) {
    		execContext.writeText(documentPattern.expandDocRoot(headOpen, frameDoc));
    	}
    	else {
	        execContext.writeLine("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/REC-html4/loose.dtd\">");

	        if(settings.addMarkOfTheWeb)
	            execContext.writeLine("<!-- saved from url=(0014)about:internet -->");

	        execContext.writeLine("<HTML>");
    		execContext.writeLine("<HEAD>");
    	}

        execContext.writeLine(frameDoc.primaryFontName());

		if(settings.addCharset) 
            execContext.writeLineFormatted("<META http-equiv=\"Content-Type\" " +
				"content=\"text/html; charset=%1%\">", settings.getEncoding());

		String title = getTitle();
        if(title.length() > 0)
            execContext.writeLineFormatted("<TITLE>%1%</TITLE>", settings.escapeText(title, 1));

        String headHtml = getHtmlHead();
        if(headHtml.length() > 0)
            execContext.writeLine(headHtml);

        
        // One loadFrame_ function is written per link target. It loads the link into the named
        // parent frame when that frame exists and into the parent window otherwise; an empty
        // target name always uses the parent window.
        if(!frameDoc.linkTargets.isEmpty()) {
            execContext.writeLine("<SCRIPT LANGUAGE=\"JavaScript\">");
            for(String targetFrame : (Collection<String>)frameDoc.linkTargets.values()) {
                execContext.writeLineFormatted("function loadFrame_%1%(docHRef) {", targetFrame);
                if(targetFrame.length() > 0) {
                    execContext.writeLineFormatted("\tif (parent.%1% != null)", targetFrame);
                    execContext.writeLineFormatted("\t\tparent.%1%.location.href = docHRef;", targetFrame);
                    execContext.writeLine("\telse");
                    execContext.writeLine("\t\tparent.location.href = docHRef;");
                }
                else execContext.writeLine("\tparent.location.href = docHRef;");
                execContext.writeLine("}");
            }
            execContext.writeLine("</SCRIPT>");
        }

        // The style sheet goes after the script and before the head is closed or the body part is
        // inserted.
        headWriter.write(execContext, frameDoc, this.templateInfo);

    	// A non-null body part replaces both the closing HEAD and the BODY tag, so it has to
    	// supply them itself.
    	if(bodyOpen != null) {
    		execContext.writeText(documentPattern.expandDocRoot(bodyOpen, frameDoc));
    	}
    	else {
    		execContext.writeNewLine();
    		execContext.writeLine("</HEAD>");

	        StringBuffer bodyTag = new StringBuffer();
	        bodyTag.append("<BODY");

	        if(this.frameDoc.defaultStyle != null)
	            HtmlGenerator.appendCssClass(bodyTag, this.frameDoc.defaultStyle.className);

	        String onloadAction = getOnload();
	        if(onloadAction.length() > 0)
	            StringUtils.substitutePlaceholder(bodyTag, " onload=\"%1%\"", onloadAction);

	        bodyTag.append('>');
	        execContext.writeLine(bodyTag.toString());
    	}
    	// The superclass body start runs last, after the BODY tag has been written.
    	super.onBodyStart();
	}
    
    protected void onBodyEnd() throws GeneratorException
    {
    	// The superclass closing output is written before the footer.
    	super.onBodyEnd();
    	PatternFile documentPattern = settings.documentPattern;
    	String footer = documentPattern.getPart(PatternFile.PART_FOOTER);
    	
    	if(footer != null) {
    		execContext.writeText(documentPattern.expandDocRoot(footer, frameDoc));
    	}
    	else {
    		execContext.writeNewLine();
			execContext.writeLine("</BODY>");
			execContext.writeText("</HTML>");
		}
	}
    
    /**
     * Writes a frameset page in place of a body. It repeats the head lines without the script,
     * style sheet or pattern parts, then has the root element write its frames starting at level
     * 0.
     */
    protected void onElementGenerated(TemplateElement rootElement) throws GeneratorException
    {
        execContext.writeLine("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\" \"http://www.w3.org/TR/REC-html4/frameset.dtd\">");
        if(settings.addMarkOfTheWeb)
            execContext.writeLine("<!-- saved from url=(0014)about:internet -->");

        execContext.writeLine("<HTML>");
        execContext.writeLine("<HEAD>");
        execContext.writeLine(frameDoc.primaryFontName());

		if(settings.addCharset) 
            execContext.writeLineFormatted("<META http-equiv=\"Content-Type\" " +
				"content=\"text/html; charset=%1%\">", settings.getEncoding());

		String title = getTitle();
        if(title.length() > 0)
            execContext.writeLineFormatted("<TITLE>%1%</TITLE>", settings.escapeText(title, 1));

        String headHtml = getHtmlHead();
        if(headHtml.length() > 0)
            execContext.writeLine(headHtml);

        execContext.writeLine("</HEAD>");

        rootElement.setLevel(execContext, 0);
        execContext.writeText("</HTML>");
	}

    protected void onStart() throws GeneratorException
    {
        // The style sheet is loaded only by the root generator, and only when a separate CSS file
        // is requested.
        if(settings.generateCSSFile && isRootGenerator()) 
        	headWriter.load(templateInfo);
        frameDoc.renderDocument(template);
    }

    protected void onFinish() throws GeneratorException
    {
        // Clearing of the pattern parts happens only in the root generator, after the CSS file is
        // written.
        if(isRootGenerator()) {
        	if(settings.generateCSSFile) headWriter.generate(this.execContext);
        	settings.documentPattern.clear();
        	settings.cssPattern.clear();
        }
    }

    protected ElementImageGenerator createOutput()
    {
        return new HtmlRenderer(this);
    }

	/**
	 * These factory methods return this package's element types under the element interfaces'
	 * method names.
	 */
	public FrameSet getHyphenation()
	{
		return new FrameSetElement(this);
	}

	public com.syrenix.element.FrameElement getSize()
	{
		return new FrameElement(this);
	}

	public Style getStyleProps()
	{
        return new HiddenFilter();
	}
}
