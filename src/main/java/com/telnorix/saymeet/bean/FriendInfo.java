package com.telnorix.saymeet.bean;

/**
 * Friend details; declared by MainActivity, which keeps no members of it.
 */
public class FriendInfo {
}
