/*
 * Reads OBJ text line by line, collecting positions (v) and texture coordinates (vt) into local
 * lists. Each face (f) is expanded into triangle corners, which are appended to the caller's two
 * lists. Corners are looked up while the face line is read, so the v and vt lines a face refers to
 * must come before it. Other line kinds, normals among them, are skipped, and the output lists are
 * appended to, never cleared.
 */
package com.amap.sctx.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a Wavefront OBJ model into flat triangle lists: x, y, z per corner and u, v per corner.
 * Faces with more than three corners are split into a fan of triangles.
 */
public final class ObjModelParser {

    private ObjModelParser() {
    }

    public static void parse(InputStream in, ArrayList<Float> vertices, ArrayList<Float> texCoords) throws IOException {
        List<float[]> positions = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("v") && parts.length >= 4) {
                    positions.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                } else if (parts[0].equals("vt") && parts.length >= 3) {
                    uvs.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2])});
                } else if (parts[0].equals("f") && parts.length >= 4) {
                    // Fan split: "f 1 2 3 4" gives triangles (1,2,3) and (1,3,4). An n-corner face
                    // therefore adds n-2 triangles, which is 9(n-2) floats to vertices.
                    for (int i = 2; i + 1 < parts.length; i++) {
                        addCorner(parts[1], positions, uvs, vertices, texCoords);
                        addCorner(parts[i], positions, uvs, vertices, texCoords);
                        addCorner(parts[i + 1], positions, uvs, vertices, texCoords);
                    }
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * A corner is "v", "v/vt" or "v/vt/vn"; indices start at 1, negative ones count from the end.
     */
    private static void addCorner(String corner, List<float[]> positions, List<float[]> uvs,
                                  ArrayList<Float> vertices, ArrayList<Float> texCoords) {
        String[] indices = corner.split("/");
        float[] position = positions.get(index(indices[0], positions.size()));
        vertices.add(position[0]);
        vertices.add(position[1]);
        vertices.add(position[2]);
        // A corner with no texture index, or with an empty one as in "5//2", gets UV (0, 0). This
        // keeps the lists in step at 3 floats per corner in vertices and 2 in texCoords.
        float[] uv = indices.length > 1 && !indices[1].isEmpty() ? uvs.get(index(indices[1], uvs.size())) : new float[]{0f, 0f};
        texCoords.add(uv[0]);
        texCoords.add(uv[1]);
    }

    private static int index(String value, int size) {
        int parsed = Integer.parseInt(value);
        // With 10 entries, "3" gives index 2 and "-1" gives 9, the last. A 0 or an out-of-range
        // value throws when the list is read.
        return parsed < 0 ? size + parsed : parsed - 1;
    }
}
