// Stand-in for the cross-promotion ad service's model (the service is not rebuilt here): an entry of
// the "more apps" list, which the app only keeps.
package com.appads.model;

public class MoreApp {
}
