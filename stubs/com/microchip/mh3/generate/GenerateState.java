// Stand-in for the configurator host's generation state, which is the maker's program and not
// part of this project. It is handed to the generation events and holds nothing here.
package com.microchip.mh3.generate;

public class GenerateState
{
}
