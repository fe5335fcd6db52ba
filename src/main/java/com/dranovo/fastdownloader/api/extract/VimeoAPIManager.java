/*
 * Declares a package-private class that has no fields or methods.
 */
package com.dranovo.fastdownloader.api.extract;

class VimeoAPIManager {

}
