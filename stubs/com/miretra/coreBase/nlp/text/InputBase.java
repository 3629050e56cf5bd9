// Stand-in for the host platform's input base type.
package com.miretra.coreBase.nlp.text;

public abstract class InputBase {
}
