package com.brasanex.byetuo.base;

import com.brasanex.byetuo.model.Customer;

/**
 * Whether a customer is logged in, and who: the customer becomes Customer.getInstance().
 */
public class BaseAuth {

	private static boolean login = false;

	public static boolean isLogin() {
		return login;
	}

	public static void setLogin(boolean login) {
		BaseAuth.login = login;
	}

	public static void setCustomer(Customer customer) {
		Customer.setInstance(customer);
	}
}
