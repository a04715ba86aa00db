<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets logCommands to false in the metadata service configuration -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="logCommands/@value">
    <xsl:attribute name="value">false</xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
