/* Small replacement of the AWT-like trunhoo.awt library (not served anywhere): the members this project calls. */
package trunhoo.awt;

public class Point {
}
