package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The sample also has name_e and name_s, but only name_t is mapped here.
 */
public final class OptionGroup {
//	<root>
//		<code>HSI</code>
//		<market>2001</market>
//		<name>老期</name>
//		<name_t>老期</name_t>
//		<name_e>hangseng index future</name_e>
//		<name_s>老期</name_s>
//	</root>

	public String code;
	public int market;
	public String name;
	@SerializedName("name_t")
	public String nameTw;
}
