/*
 * Enumerates a suggestion's workflow states, each pairing an integer code with a display label.
 */
package io.v.nutz.suggestion.enums;

public enum  suggestionState {

	/**
	 * Codes run 1 to 4 in declaration order.
	 */
	UNSUBMIT(1,"未提交"),
	DELEGATETWOING (2,"二级教代会代表采纳中"),
	DEPARTMENTING(3,"本部门协商处理中"),
	FINSH(4,"已转交给本单位教代会代表");

	private Integer code;

	private String desc;

	public Integer getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	suggestionState(Integer code, String desc) {
		this.code = code;
		this.desc = desc;
	}
}
