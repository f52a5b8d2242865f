/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: the Doc of one
 * javax.lang.model element, whose comment is read through DocTrees.
 */
package com.sun.javadoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.lang.model.element.Element;

import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.TreePath;

abstract class ElementDoc implements Doc {
	final DocEnv env;
	final Element element;

	private boolean commentRead;
	private DocCommentTree comment;
	private Tag[] blockTags;

	ElementDoc(DocEnv env, Element element) {
		this.env = env;
		this.element = element;
	}

	/** The comment tree, or null when the element has no doc comment. */
	DocCommentTree comment() {
		if (!commentRead) {
			commentRead = true;
			try {
				comment = env.trees.getDocCommentTree(element);
			} catch (RuntimeException e) {
				comment = null;
			}
		}
		return comment;
	}

	/** The compilation unit of the element, or null for an element read from a class file. */
	CompilationUnitTree compilationUnit() {
		TreePath path = env.trees.getPath(element);
		return path != null ? path.getCompilationUnit() : null;
	}

	public String commentText() {
		DocCommentTree c = comment();
		return c != null ? TagImpl.textOf(c.getFullBody()) : "";
	}

	public Tag[] firstSentenceTags() {
		DocCommentTree c = comment();
		return c != null ? TagImpl.inlineTags(this, c.getFirstSentence()) : new Tag[0];
	}

	public String getRawCommentText() {
		String s = env.elements.getDocComment(element);
		return s != null ? s : "";
	}

	public Tag[] inlineTags() {
		DocCommentTree c = comment();
		return c != null ? TagImpl.inlineTags(this, c.getFullBody()) : new Tag[0];
	}

	public boolean isAnnotationType() { return false; }
	public boolean isAnnotationTypeElement() { return false; }
	public boolean isClass() { return false; }
	public boolean isConstructor() { return false; }
	public boolean isEnum() { return false; }
	public boolean isEnumConstant() { return false; }
	public boolean isError() { return false; }
	public boolean isException() { return false; }
	public boolean isField() { return false; }
	public boolean isInterface() { return false; }
	public boolean isMethod() { return false; }
	public boolean isOrdinaryClass() { return false; }

	public boolean isIncluded() {
		return env.isIncluded(element);
	}

	public String name() {
		return element.getSimpleName().toString();
	}

	public SourcePosition position() {
		return SourcePositionImpl.of(env, element);
	}

	public Tag[] tags() {
		if (blockTags == null) {
			DocCommentTree c = comment();
			List<Tag> list = new ArrayList<>();
			if (c != null) {
				for (DocTree t : c.getBlockTags())
					list.add(TagImpl.blockTag(this, t));
			}
			blockTags = list.toArray(new Tag[0]);
		}
		return blockTags.clone();
	}

	public Tag[] tags(String tagname) {
		return tagsOf(tagname, Tag.class);
	}

	public SeeTag[] seeTags() {
		List<SeeTag> list = new ArrayList<>();
		for (Tag t : tags()) {
			if (t instanceof SeeTag)
				list.add((SeeTag) t);
		}
		return list.toArray(new SeeTag[0]);
	}

	/** The block tags of one name (with or without '@') that are of the given class. */
	@SuppressWarnings("unchecked")
	<T extends Tag> T[] tagsOf(String tagname, Class<T> cls) {
		String name = tagname.startsWith("@") ? tagname : "@" + tagname;
		List<T> list = new ArrayList<>();
		for (Tag t : tags()) {
			if (cls.isInstance(t) && (name.equals(t.name())))
				list.add((T) t);
		}
		return list.toArray((T[]) java.lang.reflect.Array.newInstance(cls, list.size()));
	}

	/** The block tags of the given class, whatever their name. */
	@SuppressWarnings("unchecked")
	<T extends Tag> T[] tagsOf(Class<T> cls) {
		List<T> list = new ArrayList<>();
		for (Tag t : tags()) {
			if (cls.isInstance(t))
				list.add((T) t);
		}
		return list.toArray((T[]) java.lang.reflect.Array.newInstance(cls, list.size()));
	}

	static <T> List<T> nonNull(List<T> list) {
		return list != null ? list : Collections.<T>emptyList();
	}

	public String toString() {
		return name();
	}
}
