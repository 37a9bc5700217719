// Stand-in for the old ad SDK's AdRequest (an ad service is not rebuilt here): asks for nothing.
package com.google.ads;

public class AdRequest {
}
