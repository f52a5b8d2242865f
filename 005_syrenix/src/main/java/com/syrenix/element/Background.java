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
		Property p = (Property) format.getSlot(67108867);
		p.setFlag(32, true);
		p.setValue(com.syrenix.ui.ArrayUtil.boxInt(1));
	}
	
	private Background(Background src) {
		super(src);
		
	}
	
	public int getPadding() {
		return format.getInt(268435457);
	}
	
	public float getOpacity() {
		return format.getFloat(268435458);
	}
	
	public Color getColor() {
		return format.getColor(268435459);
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
		return TypeTables.BACKGROUND_STYLES;
	}
	
	@Override
	protected ItemSet createAttributes() {
		return new BackgroundProps(this);
	}
	
	/**
	 * The color property always reports as set, and getValue returns gray for it whatever value is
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
		public Object copyFor(CloneTarget owner) {
			return new BackgroundProps((Background) owner, this);
		}
		
		@Override
		public boolean isSet(int prop) {
			if (prop == 268435459) {
				return true;
			}
			
			return super.isSet(prop);
		}
		
		@Override
		public Object getValue(int prop) {
			if (prop == 268435459) {
				return Color.gray;
			}
			
			return super.getValue(prop);
		}
	}
}
