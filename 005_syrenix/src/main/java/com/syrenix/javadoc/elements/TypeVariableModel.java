/*
 * Models a generic type variable for the DSM. Attributes give its bounds, the program element that
 * declares it, and its position among that owner's type parameters. The parent element is the
 * owner, built as a class element when the owner is a class and as an executable element
 * otherwise.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.LabeledString;
import com.syrenix.ui.ArrayUtil;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.TypeVariable;

/**
 * DSM for elements of type <code>TypeVariable</code>.
 */
public final class TypeVariableModel extends BaseDocElement {
	static final String className="TypeVariable";
	private DocAttribute[] properties={
		new DocAttribute("bounds",11,1,"Type")
		{
			@Override
			final Object[] getValues(Object data) {
				return ((TypeVariable)data).bounds();	
			}
		},
		new DocAttribute("owner",11,0,"ProgramElementDoc")
		{
			@Override
			final Object getValue(Object data) {
				return ((TypeVariable)data).owner();	
			}
		},
		new DocAttribute("index",4)
		{
			@Override
			final Object getValue(Object data) {
				// Stays -1 when the owner is neither a class nor an executable member, or when no
				// type parameter has this name.
				int index=-1;
				TypeVariable tv=(TypeVariable)data;
				String name=tv.typeName();
				ProgramElementDoc dd=tv.owner();
				TypeVariable[] tvs=null;
				if(dd instanceof ClassDoc)
					tvs=((ClassDoc)dd).typeParameters();
				else if(dd instanceof ExecutableMemberDoc)
					tvs=((ExecutableMemberDoc)dd).typeParameters();
				if(tvs!=null) {
					int length=tvs.length;
					for(int i=0;i<length;i++) {
						// Matched by name against the owner's declared parameters; for a class
						// Map<K,V>, the variable V gives index 1.
						if(tvs[i].typeName().equals(name)) {
							index=i;
							break;
						}
					}
				}
				return ArrayUtil.boxInt(index);	
			}
		},
	};
	
	public TypeVariableModel(RootDocDsm parent) {
		super(parent);
	}
	
	public String getIdentifier() {
		return className;
	}
	
	@Override
	public DSMLabeled[] getLabeledValues() {
		return new DSMLabeled[]{new LabeledString("Type")};
	}
	
	@Override
	public DSMElementAttribute[] getAttributeDefs() {
		return properties;
	}
	
	@Override
	boolean matchesType(Object data) {
		return data instanceof TypeVariable;
	}
	
	@Override
	DSMElement createParentElement(Object data,JavadocDsm dsm) {
		ProgramElementDoc owner=((TypeVariable)data).owner();
		// Anything that is not a ClassDoc, including a method or constructor owner, goes through
		// the executable element model.
		if(owner instanceof ClassDoc)
			return dsm.createElement(owner,dsm.classElement);
		else
			return dsm.createElement(owner,dsm.executableElement);
	}
}
