/*
 * Holds a frame's name and target plus flags, and hands out ids made of 'r' and a per-frame
 * counter, so the first id is r1. The builder is static and shared across all frames.
 */
package com.syrenix.generator.core;

public class FrameInfo {
		public String name;
		String target;
		boolean dirty = false;
		public boolean selected = false;
		private int idCounter = 0;
		private static StringBuffer idBuilder =
			new StringBuffer(8).append('r');

		FrameInfo(String name, String target) {
			this.name = name;
			this.target = target;
		}

		String nextId() {
			idBuilder.setLength(1);
			return idBuilder.append(String.valueOf(++idCounter)).toString();
		}
	}
