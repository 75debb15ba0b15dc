/*
 * Holds the band's pedometer settings as a serializable value. getDifference reports which single
 * setting group changed between two instances, checking the unit first. equals and hashCode
 * compare all six fields, so two objects that differ only in target are unequal yet give 0 from
 * getDifference.
 */
package com.jaltatec.blesports.setting;

import java.io.Serializable;

/**
 * The band's pedometer parameters: unit, body measures (in that unit) and target.
 */
public class ParameterVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int unit;
	private int height;
	private int weight;
	private int stride;
	private int targetType;
	private int targetValue;

	/**
	 * Which part of other differs from this one: TYPE_UNIT when the unit does, else the
	 * PHSICAL_TYPE_ of the first differing height, weight or stride, else 0.
	 */
	public int getDifference(ParameterVO other) {
		// The order sets priority: if the unit and the height both changed, only TYPE_UNIT is
		// returned; with the same unit, a height of 170 versus 175 plus differing weights gives
		// PHSICAL_TYPE_HEIGHT.
		if (unit != other.unit) {
			return SettingConfig.TYPE_UNIT;
		}
		if (height != other.height) {
			return SettingConfig.PHSICAL_TYPE_HEIGHT;
		}
		if (weight != other.weight) {
			return SettingConfig.PHSICAL_TYPE_WEIGHT;
		}
		if (stride != other.stride) {
			return SettingConfig.PHSICAL_TYPE_STRIDE;
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ParameterVO)) {
			return false;
		}
		ParameterVO p = (ParameterVO) o;
		return unit == p.unit && height == p.height && weight == p.weight
				&& stride == p.stride && targetType == p.targetType
				&& targetValue == p.targetValue;
	}

	@Override
	public int hashCode() {
		// Uses the same six fields as equals, so equal objects always get the same hash.
		int h = unit;
		h = 31 * h + height;
		h = 31 * h + weight;
		h = 31 * h + stride;
		h = 31 * h + targetType;
		h = 31 * h + targetValue;
		return h;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getStride() {
		return stride;
	}

	public void setStride(int stride) {
		this.stride = stride;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public int getTargetValue() {
		return targetValue;
	}

	public void setTargetValue(int targetValue) {
		this.targetValue = targetValue;
	}
}
