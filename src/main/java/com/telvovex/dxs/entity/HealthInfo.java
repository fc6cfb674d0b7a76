/*
 * Holds one set of activity figures: step count, step target, calories and mileage. It is filled
 * through the four-argument constructor or the setters. It performs no calculation between the
 * values, and it is Serializable so it can be stored or passed as a serialized extra.
 */
package com.telvovex.dxs.entity;

import java.io.Serializable;

public class HealthInfo implements Serializable{

	/**
	 * The field name is used as-is by its getter and setter.
	 */
	private int tadayStep;
	private int targetStep;
	private int calorie;
	/**
	 * The only fractional value, held as a double. No unit is fixed by this class.
	 */
	private double mileage;
	
	public HealthInfo(){
		
	}
	/**
	 * Copies the four values as given. There are no range checks, so negative or inconsistent
	 * figures are stored unchanged.
	 */
	public HealthInfo(int tadayStep, int targetStep, int calorie, double mileage) {
		super();
		this.tadayStep = tadayStep;
		this.targetStep = targetStep;
		this.calorie = calorie;
		this.mileage = mileage;
	}
	public int getTadayStep() {
		return tadayStep;
	}
	public void setTadayStep(int tadayStep) {
		this.tadayStep = tadayStep;
	}
	public int getTargetStep() {
		return targetStep;
	}
	public void setTargetStep(int targetStep) {
		this.targetStep = targetStep;
	}
	public int getCalorie() {
		return calorie;
	}
	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}
	public double getMileage() {
		return mileage;
	}
	public void setMileage(double mileage) {
		this.mileage = mileage;
	}
	
	
}
