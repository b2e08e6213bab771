/*
 * Declares an empty class with no fields or methods.
 */
package com.example.user.tms1.http;

public class DownManager {
}
