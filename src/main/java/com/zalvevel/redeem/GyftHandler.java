/*
 * Plain holder for one gift card's fields as strings, filled by GyftAsyncTask and read by
 * GyftAdapter.
 */
package com.zalvevel.redeem;

public class GyftHandler {
	
	/**
	 * Every field defaults to an empty string, so getters return "" rather than null until they
	 * are set; GyftAdapter compares cover_image_url_hd with "" to skip image loading.
	 */
	String id = "";
	String merchant_id = "";
	String merchant_name = "";
	String card_currency_code = "";
	/**
	 * Kept as text; GyftAdapter and GyftAsyncTask parse it with Float.parseFloat, so it must hold
	 * a decimal number there.
	 */
	String opening_balance = "";
	String merchant_icon_image_url_hd = "";
	String cover_image_url_hd = "";
	String redirect_image_url = "";
	
	
	public String getid() {
		return id;
	}
	public void setid(String id) {
		this.id = id;
	}
	
	public String getmerchant_id() {
		return merchant_id;
	}
	public void setmerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	
	public String getmerchant_name() {
		return merchant_name;
	}
	public void setmerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	
	public String getcard_currency_code() {
		return card_currency_code;
	}
	public void setcard_currency_code(String card_currency_code) {
		this.card_currency_code = card_currency_code;
	}
	
	public String getopening_balance() {
		return opening_balance;
	}
	public void setopening_balance(String opening_balance) {
		this.opening_balance = opening_balance;
	}
	
	public String getmerchant_icon_image_url_hd() {
		return merchant_icon_image_url_hd;
	}
	public void setmerchant_icon_image_url_hd(String merchant_icon_image_url_hd) {
		this.merchant_icon_image_url_hd = merchant_icon_image_url_hd;
	}
	
	public String getcover_image_url_hd() {
		return cover_image_url_hd;
	}
	public void setcover_image_url_hd(String cover_image_url_hd) {
		this.cover_image_url_hd = cover_image_url_hd;
	}
	public String getredirect_image_url(){
		return redirect_image_url;
	}
	/**
	 * Set only by the myshopcard path of GyftAsyncTask, from the card's url value.
	 */
	public void setredirect_image_url(String redirect_image_url){
		this.redirect_image_url = redirect_image_url;
	}
	
	
}
