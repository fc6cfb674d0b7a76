/*
 * Plain data holder pairing a student's name with an attendance count, both kept as strings.
 */
package com.telvovex.dxs.entity;

/** Row of attendlog/getsum: student name and attendance count. */
public class AttentanceRecordDetailsEntity {
	private String studentName;
	private String count;

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
