/*
 * Declares an empty class with no fields or methods.
 */
package ashy.earl.magicshell.module;

public class RecorderSubmix {
}
