/*
 * Holds one customer's values as strings, which BaseMessage.build fills by reflection from keys of
 * the same names. It also holds a static slot for the logged-in customer. getInstance never
 * returns null: before setInstance, or after setInstance(null), it creates an empty Customer whose
 * getters all return null.
 */
package com.brasanex.byetuo.model;

/**
 * A customer as the server sends it, every value a string. getInstance() is the logged-in one.
 */
public class Customer {

	private static Customer customer;

	/**
	 * Each name must match a server JSON key exactly, because build copies values by field name.
	 */
	private String id, name, pass, sign, face, age, sex, occupation, email, phone, userpoint, display;

	public static Customer getInstance() {
		if (customer == null) {
			customer = new Customer();
		}
		return customer;
	}

	public static void setInstance(Customer customer) {
		Customer.customer = customer;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPass() {
		return pass;
	}

	public String getSign() {
		return sign;
	}

	public String getFace() {
		return face;
	}

	public String getAge() {
		return age;
	}

	public String getSex() {
		return sex;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getUserpoint() {
		return userpoint;
	}

	public String getDisplay() {
		return display;
	}
}
