/*
 * Holds a student profile as plain fields with getters and setters. Sex is an int code. Weight,
 * height, grade and birthday are kept as strings, so they are never parsed or range-checked here.
 * Every field defaults to null, or to 0 for sex, until set.
 */
package com.telvovex.dxs.entity;

/** userinfo/getstudent: Name, Greeting, Sex (2 male, 1 female, 0 unset), Weight, Height, Grade, Birthday. */
public class Student {
	private String name;
	private String greeting;
	private int sex;
	private String weight;
	private String height;
	private String grade;
	private String birthday;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGreeting() {
		return greeting;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
