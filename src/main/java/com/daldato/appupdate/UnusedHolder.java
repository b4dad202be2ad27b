/*
 * Declares an empty package-private class with no members.
 */
package com.daldato.appupdate;

class UnusedHolder {
}
