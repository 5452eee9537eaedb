/* Stand-in for the app's backend server: one endpoint. */
package standin;

interface Route {
    Reply handle(Req r);
}
