/*
 * One-method callback that receives a result of type T.
 */
package net.dravafen.papertrell.utils;

public interface Callback<T> {
    void invoke(T result);
}
