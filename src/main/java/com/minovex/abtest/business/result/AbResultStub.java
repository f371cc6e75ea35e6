/*
 * Declares an empty final class with no members of its own.
 */
package com.minovex.abtest.business.result;

final public class AbResultStub {
}
