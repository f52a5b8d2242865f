package com.syrenix.element;

import java.awt.Color;

/**
 * Represents a background decoration; its color defaults to gray.
 */
public class Background extends ContainerNode {
	
	/**
	 * Constructs a new instance of this class.
	 */
	public Background() {
		// The cast assumes this slot is a Property. The instance starts with value 1 and flag 32
		// set.
		ValueElement p = (ValueElement) format.getItem(67108867);
		p.setFlag(32, true);
		p.setValue(com.syrenix.ui.ArrayUtil.boxInt(1));
	}
	
	private Background(Background src) {
		super(src);
		
	}
	
	public int getPadding() {
		return format.getIntAt(268435457);
	}
	
	public float getOpacity() {
		return format.getFloatAt(268435458);
	}
	
	public Color getColor() {
		return format.getColorAt(268435459);
	}
	
	@Override
	public int getElementType() {
		return 7;
	}
	
	@Override
	public TemplateElement duplicate() {
		return new Background(this);
	}
	
	@Override
	public int[] getAllowedStyles(int dep) {
		return ElementType.PAR_TYPES;
	}
	
	@Override
	protected ValueResolver createAttributes() {
		return new BackgroundProps(this);
	}
	
	/**
	 * The color property always reports as set, and getSourceValue returns gray for it whatever value is
	 * stored.
	 */
	private final static class BackgroundProps extends ContainerNode.AttributeView {
		
		public BackgroundProps(Background b) {
			super(b);
		}
		
		protected BackgroundProps(Background b, BackgroundProps src) {
			super(b, src);
		}
		
		@Override
		public Object copyFor(TemplateParseContext owner) {
			return new BackgroundProps((Background) owner, this);
		}
		
		@Override
		public boolean isSourceBound(int prop) {
			if (prop == 268435459) {
				return true;
			}
			
			return super.isSourceBound(prop);
		}
		
		@Override
		public Object getSourceValue(int prop) {
			if (prop == 268435459) {
				return Color.gray;
			}
			
			return super.getSourceValue(prop);
		}
	}
}
