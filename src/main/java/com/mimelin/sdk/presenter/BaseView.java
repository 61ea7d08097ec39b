/*
 * A shared supertype with no methods, extended by several callback-style views in this package.
 */
package com.mimelin.sdk.presenter;

public interface BaseView {

}
