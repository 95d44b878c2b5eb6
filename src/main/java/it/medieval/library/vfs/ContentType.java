package it.medieval.library.vfs;

/**
 * Enumerator used to inform consumers of a FileEntry of its content/encoding format.
 */
public enum ContentType
{
   /**
    * Used whenever a FileEntry is built without a type or with a null type.
    */
   DEFAULT,
   DEFLATE32,
   DEFLATE64,
   GIF,
   VCARD
}
