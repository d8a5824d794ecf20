/*
 * Model class with no fields and no methods.
 */
package com.weldelio.web.model;

public class Article {
}
