<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets the QueryEngine entry of the Logging section to 0 -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:param name="level"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="*[@name='Logging']/entry[@name='QueryEngine']/@value">
    <xsl:attribute name="value">0</xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
