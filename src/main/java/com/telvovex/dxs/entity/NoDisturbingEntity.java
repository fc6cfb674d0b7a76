/*
 * Carries one no-disturb time window as public fields, with defaults from 12:00 to 13:00, switched
 * off (isOpen 0), and repeat set to a seven-character string of zeros. toString prints the four
 * values.
 */
package com.telvovex.dxs.entity;

public class NoDisturbingEntity {
	 		public String startTime="12:00";
		    public String endTime="13:00";
		    public int isOpen=0;
			/**
			 * Kept as a string of seven digit characters, all "0" by default; nothing here checks
			 * its length.
			 */
			public String repeat="0000000";

			@Override
			public String toString() {
				return "[startTime=" + startTime + ", endTime="+ endTime + ", isOpen=" + isOpen + ", repeat=" + repeat+"]";
			}
}
