/*
 * Plain holder for a file's name, extension and size in bytes.
 */
package drataren.workmates.shared.model;

public  class FileInfo{
    public String name;
    public String extension;
    public Integer sizeInBytes;
}
