/* Stand-in for App Inventor's ReplForm (the host that loads these extensions): the screen of the
 * companion, where procedures live in Kawa's Scheme environment; only what this project uses. */
package com.google.appinventor.components.runtime;

public class ReplForm extends Form {
}
