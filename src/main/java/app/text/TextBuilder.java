/*
 * Creates a StringBuilder that already holds the given text.
 */
package app.text;

/**
 * 以给定文本创建 StringBuilder
 */
public class TextBuilder {

    public static StringBuilder create(String plainText){
        return new StringBuilder().append(plainText);
    }

}
