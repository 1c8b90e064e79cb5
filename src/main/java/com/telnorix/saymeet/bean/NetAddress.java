/*
 * Holds two relative endpoint paths for login and registration.
 */
package com.telnorix.saymeet.bean;

public class NetAddress {
	  
	      public  final  static   String  LOGIN = "account/Login.htm";
	      public  final  static   String REGISTERURL="account/RegisterUserNew.htm";//注册
     
}
