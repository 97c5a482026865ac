// Stand-in for the SenseTime SenseAR SDK (com.sensetime.sensear), which no registry serves:
// only what the app uses. A material is an AR sticker the camera render draws on faces.
package com.sensetime.sensear;

/**
 * An AR sticker material, known by its id and name.
 */
public class SenseArMaterial {

    /** The material's id in the SenseAR material service. */
    public String id;

    /** The material's name. */
    public String name;
}
